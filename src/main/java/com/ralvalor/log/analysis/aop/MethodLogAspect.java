/*
 * Logs each call to a method annotated with AopLog. It builds masked strings for the arguments,
 * runs the method, and times it. Then it passes the class name, method name, masked arguments,
 * result or error text, and elapsed milliseconds to MethodAOPEvent.record. Masking happens before
 * the call, and the record is written in a finally block, so it is made whether the method returns
 * or throws.
 */
package com.ralvalor.log.analysis.aop;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.log.analysis.format.sdk.service.method.MethodAOPEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MethodLogAspect {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The pointcut binds the method's AopLog instance to the aopLog parameter, so the masking
     * settings are read on every call.
     */
    @Around("@annotation(aopLog)")
    public Object log(ProceedingJoinPoint jp, AopLog aopLog) throws Throwable {
        // 方法所属类的包名和类名
        String packageName = jp.getTarget().getClass().getName();
        // 方法名
        String methodName = jp.getSignature().getName();
        // 参数提取
        Object[] args = jp.getArgs();
        // 参数脱敏
        int argSize = args.length;
        List<String> logArgs = new LinkedList<>();
        if(aopLog.hideAll()){
            //参数全部隐匿
            for(int i=0;i<argSize;i++){
                logArgs.add("***");
            }
        }else{
            //参数部分隐匿（参数序号从1开始）
            int[] hideArgs = aopLog.hideArgs().clone();
            // Arrays.binarySearch only gives correct results on ascending input, so the positions
            // are sorted first.
            Arrays.sort(hideArgs);
            // Positions are 1-based. For example, hideArgs {2} with arguments (a, b, c) logs [a,
            // ***, c]. Numbers outside 1..argSize have no effect.
            for(int i=1;i<=argSize;i++){
                if(Arrays.binarySearch(hideArgs,i)<0){
                    logArgs.add(arg2String(args[i-1]));
                }else{
                    logArgs.add("***");
                }
            }
        }
        // 执行方法并记录返回值和耗时
        long startTime = System.currentTimeMillis();
        // Cost is set only after proceed returns, so a thrown call is recorded with cost -1.
        long cost = -1;
        String resultStr = null;
        try {
            // The original arguments are passed on unchanged, because masking affects only the
            // logged strings.
            Object result = jp.proceed(args);
            resultStr = arg2String(result);
            cost = System.currentTimeMillis() - startTime;
            return result;
        } catch (Throwable t) {
            //是否需要打印堆栈
            if (logger.isDebugEnabled()) {
                resultStr = getStackTraceInfo(t);
            } else {
                resultStr = t.getMessage();
            }
            throw t;
        } finally {
            MethodAOPEvent.record(packageName, methodName, logArgs, resultStr, cost);
        }
    }

    /**
     * A null argument becomes "". An Object[] is rendered element by element as "[x, y]".
     * Primitive arrays and other objects use toString.
     */
    private String arg2String(Object arg){
        if (null==arg){
            return "";
        }else if(arg instanceof Object[]){
            List<String> result = new LinkedList<>();
            for (Object argV:(Object[])arg){
                result.add(String.valueOf(argV));
            }
            return result.toString();
        }else{
            return arg.toString();
        }
    }

    private String getStackTraceInfo(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        if (t != null) {
            t.printStackTrace(printWriter);
        }
        return stringWriter.getBuffer().toString();
    }
}
