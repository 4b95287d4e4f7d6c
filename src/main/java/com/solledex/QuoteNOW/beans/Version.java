/*
 * Holds a version and build description as five independent strings, each null until its setter is
 * called; every getter returns the last value set, with no parsing or checking.
 */
package com.solledex.QuoteNOW.beans;

public class Version {

    private String majorVsMain = null;
    private String majorVsMinor = null;
    private String buildYear = null;
    private String buildDate = null;
    private String buildNo = null;


    /**
     * The method names differ from the fields: the VersionMain pair reads and writes majorVsMain,
     * and the VersionMinor pair reads and writes majorVsMinor.
     */
    public void setVersionMain(String MajorVersionMain) { majorVsMain=MajorVersionMain; }
    public String getVersionMain() {
        return majorVsMain;
    }

    public void setVersionMinor(String MajorVersionMinor) {
        majorVsMinor=MajorVersionMinor;
    }
    public String getVersionMinor() {
        return majorVsMinor;
    }

    public void setBuildYear(String BuildYear) {
        buildYear=BuildYear;
    }
    public String getBuildYear() {
        return buildYear;
    }

    public void setBuildDate(String BuildDate) {
        buildDate=BuildDate;
    }
    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildNo(String BuildNo) {
        buildNo=BuildNo;
    }
    public String getBuildNo() {
        return buildNo;
    }
}
