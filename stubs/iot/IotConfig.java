/*
 * Plain stand-in for the IoT SDK's configuration (the SDK is not served): keeps what the app sets.
 */
package iot;

public class IotConfig {
    final String appId;
    final String platform;
    String host;
    boolean logEnabled;
    boolean testEnvironment;
    boolean reportEnabled;

    public IotConfig(String appId, String platform) {
        this.appId = appId;
        this.platform = platform;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setTestEnvironment(boolean testEnvironment) {
        this.testEnvironment = testEnvironment;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }
}
