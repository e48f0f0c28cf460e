/*
 * Starts a Spring Boot application over the whole com.ralvalor.log.analysis package so the logging
 * aspect wraps Greeter, then greets each command-line name, or ann, an empty name and bob when
 * none are given. Every call passes the same token, which hideArgs masks in the log.
 */
package com.ralvalor.log.analysis.example;

import com.ralvalor.log.analysis.aop.annoation.AopLog;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Starts a Spring Boot application that scans MethodLogAspect and calls one @AopLog method per argument.
 */
@SpringBootApplication(scanBasePackages = "com.ralvalor.log.analysis")
public class AopLogExample {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(AopLogExample.class, args);
        Greeter greeter = context.getBean(Greeter.class);
        // The empty default name makes one call throw, so a failed call is logged too; catching it
        // prints the message and lets bob still run.
        for (String name : args.length > 0 ? args : new String[]{"ann", "", "bob"}) {
            try {
                System.out.println(greeter.greet("s3cret", name));
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
        context.close();
    }

    @Service
    public static class Greeter {
        // The token is the first parameter, so it is logged as ***
        @AopLog(hideArgs = 1)
        public String greet(String token, String name) {
            if (name.isEmpty()) {
                throw new IllegalArgumentException("name is empty");
            }
            return "Hello, " + name;
        }
    }
}
