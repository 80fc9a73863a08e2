/*
 * Holds the version number and two other fixed strings as public constants.
 */
package org.cl.sql;

//版本信息类
public class VersionInfo {
    public static final String version = "1.1";
    public static final String editor = "SampleEditor";
    public static final String qqNumber = "1234567890";
}
