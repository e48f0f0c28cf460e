package com.ralvalor.log.analysis.format.sdk.service.method;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes one record of an @AopLog method call as an INFO message.
 */
public class MethodAOPEvent {
    private static final Logger logger = LoggerFactory.getLogger(MethodAOPEvent.class);

    public static void record(String packageName, String methodName, List<String> args, String result, long cost) {
        // MethodLogAspectTest matches this exact key=value text, so renaming a key or changing the
        // order breaks its assertions.
        logger.info("class={} method={} args={} result={} cost={}", packageName, methodName, args, result, cost);
    }
}
