/*
 * Log formatter that prints each record as its message, prefixed by the current time in brackets,
 * one line per record.
 */
package cn.minenia.utils;

import cn.hutool.core.date.DateUtil;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class MyLogger {

    public static class CustomLogFormatter extends Formatter {
        @Override
        public String format(LogRecord record) {
            return '[' + DateUtil.now() + "] " + record.getMessage() + '\n';
        }
    }
}
