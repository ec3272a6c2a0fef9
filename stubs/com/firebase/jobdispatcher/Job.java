/*
 * Stand-in for com.firebase.jobdispatcher.Job of firebase-jobdispatcher, which no registry here
 * serves: a job names the JobService that runs it, a tag and its extras. It is also the JobParameters that
 * the service's onStartJob receives.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job implements JobParameters {

    private final Class<? extends JobService> service;
    private final String tag;
    private final Bundle extras;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
        this.extras = builder.extras;
    }

    Class<? extends JobService> getServiceClass() {
        return service;
    }

    @Override
    public String getService() {
        return service == null ? null : service.getName();
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
