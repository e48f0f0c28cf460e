/*
 * Boots a small Spring context around a Calls bean whose methods carry @AopLog, calls them through
 * the injected bean and checks the log lines captured from standard output. Each test reads one
 * CapturedOutput, so a later assertion can match text printed by any earlier call in the same
 * test. The failure test raises the aspect's logger to DEBUG to compare both failure formats, then
 * resets it.
 */
package com.ralvalor.log.analysis.aop;

import com.ralvalor.log.analysis.aop.annoation.AopLog;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.logging.LogLevel;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

/**
 * The context comes only from App, whose component scan starts at this package and so finds
 * MethodLogAspect next to this test.
 */
@SpringBootTest(classes = MethodLogAspectTest.App.class)
@ExtendWith(OutputCaptureExtension.class)
class MethodLogAspectTest {

    @EnableAutoConfiguration
    @ComponentScan
    static class App {
        @Bean
        Calls calls() {
            return new Calls();
        }
    }

    public static class Calls {
        @AopLog
        public String echo(Object[] items, String tail) {
            return items.length + tail;
        }

        @AopLog(hideAll = true)
        public String secret(String a, String b) {
            return a + b;
        }

        @AopLog(hideArgs = {4, 3, 0, 1})
        public String mask(String a, String b, String c) {
            return a + b + c;
        }

        @AopLog
        public void fail(RuntimeException e) {
            throw e;
        }
    }

    /**
     * The bean must come from the context rather than new Calls(), since only the Spring-managed
     * bean is advised by the aspect.
     */
    @Autowired
    private Calls calls;

    @Autowired
    private LoggingSystem loggingSystem;

    @Test
    void recordsCall(CapturedOutput output) {
        assertThat(calls.echo(new Object[]{1, "a"}, null)).isEqualTo("2null");
        // The array argument prints as its elements and the null tail as an empty entry, giving
        // args=[[1, a], ] and result 2null.
        assertThat(output).contains("class=" + Calls.class.getName() + " method=echo args=[[1, a], ] result=2null cost=")
                .containsPattern("method=echo .* cost=\\d");
    }

    @Test
    void masksArgs(CapturedOutput output) {
        assertThat(calls.secret("x", "y")).isEqualTo("xy");
        assertThat(calls.mask("a", "b", "c")).isEqualTo("abc");
        // For mask the test expects only a and c hidden, so hideArgs positions count from 1, and 0
        // and 4, outside a three-parameter method, are ignored.
        assertThat(output).contains("method=secret args=[***, ***] result=xy")
                .contains("method=mask args=[***, b, ***] result=abc");
    }

    @Test
    void recordsFailedCall(CapturedOutput output) {
        IllegalStateException boom = new IllegalStateException("boom");
        assertThatThrownBy(() -> calls.fail(boom)).isSameAs(boom);
        // At the default level a failure logs only the exception message as the result and -1 as
        // the cost.
        assertThat(output).contains("result=boom cost=-1");
        loggingSystem.setLogLevel(MethodLogAspect.class.getName(), LogLevel.DEBUG);
        try {
            assertThatThrownBy(() -> calls.fail(boom)).isSameAs(boom);
        } finally {
            // Passing null clears the override so DEBUG does not leak into later tests; finally
            // resets it even when the assertion fails.
            loggingSystem.setLogLevel(MethodLogAspect.class.getName(), null);
        }
        // Under DEBUG the result holds the full stack trace, whose first frame follows the message
        // on a new line.
        assertThat(output).contains("result=java.lang.IllegalStateException: boom" + System.lineSeparator() + "\tat ");
    }
}
