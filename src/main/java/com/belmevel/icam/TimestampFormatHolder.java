/*
 * One shared formatter for timestamps written as the date, an underscore, then the 24-hour time.
 */
package com.belmevel.icam;

import java.text.SimpleDateFormat;

public class TimestampFormatHolder {
    static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
}
