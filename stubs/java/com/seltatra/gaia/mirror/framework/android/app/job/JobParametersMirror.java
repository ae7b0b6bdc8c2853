/*
 * Stand-in for the gaia engine's mirror of JobParameters (README, "Stand-ins"): reads and writes
 * its hidden fields by reflection.
 */
package com.seltatra.gaia.mirror.framework.android.app.job;

import android.app.job.JobParameters;

import java.lang.reflect.Field;

public final class JobParametersMirror {
    private JobParametersMirror() {
    }

    public static final class Fields {
        private static final FieldRef BINDER = new FieldRef("callback");
        private static final FieldRef JOB_ID = new FieldRef("jobId");

        private Fields() {
        }

        /**
         * The scheduler's callback binder (IJobCallback).
         */
        public static FieldRef binder() {
            return BINDER;
        }

        public static FieldRef jobId() {
            return JOB_ID;
        }
    }

    public static final class FieldRef {
        private final Field field;

        FieldRef(String name) {
            try {
                field = JobParameters.class.getDeclaredField(name);
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(e);
            }
        }

        public Object get(Object params) {
            try {
                return field.get(params);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public void set(Object params, Object value) {
            try {
                field.set(params, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
