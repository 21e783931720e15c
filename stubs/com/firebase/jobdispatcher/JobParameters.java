// Stand-in for the Firebase JobDispatcher JobParameters: wraps the framework
// android.app.job.JobParameters of the running job.
package com.firebase.jobdispatcher;

public class JobParameters {

    final android.app.job.JobParameters framework;

    JobParameters(android.app.job.JobParameters framework) {
        this.framework = framework;
    }

    /** The framework job id, as a string. */
    public String getTag() {
        return String.valueOf(framework.getJobId());
    }
}
