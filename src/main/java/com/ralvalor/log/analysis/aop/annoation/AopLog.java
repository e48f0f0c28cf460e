/*
 * Marks methods for argument-masked call logging by MethodLogAspect and says which argument values
 * are replaced by "***".
 */
package com.ralvalor.log.analysis.aop.annoation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AopLog {
    /**
    * @Description: 参数是否全部隐匿（一般都是部分隐匿）
    */
    boolean hideAll() default false;
    /**
    * @Description: 部分隐匿的参数
    */
    int[] hideArgs() default {};
}
