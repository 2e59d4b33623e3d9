package com.oracle.retail.integration.common.k8s;

/**
 * Tells on which platform the program runs.
 */
public final class RuntimeEnvironmentPlatform {

    private RuntimeEnvironmentPlatform() {
    }

    /**
     * @return true inside a Kubernetes pod, where the KUBERNETES_SERVICE_HOST variable is set.
     */
    public static boolean isRunningOnKubernetes() {
        return System.getenv("KUBERNETES_SERVICE_HOST") != null;
    }
}
