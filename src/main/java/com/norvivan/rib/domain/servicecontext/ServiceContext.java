package com.norvivan.rib.domain.servicecontext;

/**
 * This is the base interface for a Service Context. A Service Context is a
 * pojo that holds the state of a thread at run-time. Service Context is the
 * callers mechanism for passing this state to a service. The service is
 * message oriented and the messages that it consumes are asynchronous. The
 * service context therefore helps the applications that use the service
 * maintain their state in this asynchronous environment.
 * 
 * It's expected that sub-classes of this interface will have getters and
 * setters to allow calling application to carry along it's state to be picked
 * up by the service.
 */
public interface ServiceContext {
    /**
     * Callback when onCreate event is fired.
     */
    public void onCreate();

    /**
     * Callback when onComplete event is fired.
     */
    public void onComplete();

    /**
     * Callback when onDiscard event is fired.
     */
    public void onDiscard();

    /**
     * query the reference count on the service context.
     * @return reference count
     */
    public int getReferenceCount();
}
