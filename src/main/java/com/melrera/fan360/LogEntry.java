/*
 * Field-only record of one log line: time, level, message, device MAC and user.
 */
package com.melrera.fan360;

import java.util.Date;

public class LogEntry {
    public String id;
    public Date timestamp;
    public String level;
    public String message;
    public String macAddress;
    public String userName;
}
