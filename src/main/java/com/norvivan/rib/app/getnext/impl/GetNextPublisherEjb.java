/*
 * Implements GetNextPublisher as an EJB 2 session bean, one thread-bound unit of work per call.
 * getNextAndPublishMessages installs a ClientContext and opens an Oracle connection. It then hands
 * the connection and a lazily built message-publisher proxy to GetNextPublisherCoreService. On
 * success the entity manager is flushed and closed; on any Throwable the container transaction is
 * marked rollback-only, the entity manager is closed unflushed, and the error is wrapped in
 * PublishException. In both cases the thread's ClientContext is cleared and the connection closed.
 */
package com.norvivan.rib.app.getnext.impl;

import com.norvivan.rib.app.getnext.GetNextPublisher;
import com.norvivan.rib.app.messaging.publisher.service.ApplicationMessagePublisherLocalView;
import com.norvivan.rib.binding.exception.PublishException;
import com.norvivan.rib.domain.getnext.service.GetNextPublisherCoreService;
import com.norvivan.rib.domain.hospital.dao.impl.PersistenceManager;
import com.norvivan.rib.domain.servicecontext.ClientContext;
import com.norvivan.rib.j2ee.EjbUtil;
import com.norvivan.rib.util.OracleConnectionUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.retail.integration.framework.common.service.RetailServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetNextPublisherEjb implements  GetNextPublisher, SessionBean
{
    /**
     CVS versioning header.
     */
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/getnext/impl/GetNextPublisherEjb.java,v 1.10 2010/09/10 14:41:29 devuser4 Exp $";

    /**
     Default Constructor.
     */
    public GetNextPublisherEjb()
    {
        // LOG is static, so it is set when the class loads, before this constructor runs, although
        // it is declared below.
        LOG.debug(VERSION_STR);
    }

    private static final Logger LOG = LoggerFactory.getLogger(GetNextPublisherEjb.class);

    /**
     SerialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /** publisher. */
    private ApplicationMessagePublisherLocalView publisher;

    /** SessionContext. */
    private SessionContext sessionContext;

    /**
     * Returns the JMS Application Message Publisher.
     *
     * @return the message publisher.
     */
    private ApplicationMessagePublisherLocalView getMessagePublisher()
        throws EJBException
    {

        try
        {
            // The proxy is built once per bean instance and reused by later calls.
            if (publisher == null)
            {
                Context jndiContext = new InitialContext();
                Object ref =
                    jndiContext.lookup("java:comp/env/com/norvivan/rib/app/messaging/publisher/service/ApplicationMessagePublisherLocal");

                // The home's runtime class is searched for a public no-argument create, which is
                // called reflectively. A lookup failure, a missing method or an exception from
                // create (wrapped in InvocationTargetException) all go to the catch below.
                Class homeClass = ref.getClass();
                Method method = homeClass.getMethod("create");
                final Object bean = method.invoke(ref);
                final Class beanClass = bean.getClass();

                // Forwards each call to the public bean method with the same name and parameter
                // types, found on the bean's runtime class. A missing method fails only when that
                // call is made. Exceptions from the bean are rethrown as the bean threw them.
                InvocationHandler handler =
                        new InvocationHandler() {

                            @Override
                            public Object invoke(Object instance,
                                Method inputMethod,
                                Object[] methodArgs)
                                throws Throwable
                            {
                                String name = inputMethod.getName();
                                Method beanMethod =
                                    beanClass.getMethod(name,
                                        inputMethod.getParameterTypes());
                                try {
                                    return beanMethod.invoke(bean, methodArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                        };

                // The proxy implements only ApplicationMessagePublisherLocalView, so the core
                // service sees that interface even though the created bean is handled only through
                // reflection.
                publisher =
                    (ApplicationMessagePublisherLocalView) Proxy.newProxyInstance(this.getClass()
                                                                                      .getClassLoader(),
                                                                                  new Class[] { ApplicationMessagePublisherLocalView.class },
                                                                                  handler);
            }
        }
        catch (Exception e)
        {
            String eMsg =
                "Exception occured while trying to call " +
                "ApplicationMessagePublisher Ejb.";
            LOG.error(eMsg, e);
            // publisher stays null after a failure, so the next call repeats the lookup.
            throw new EJBException("Exception occured while trying to call " +
                "ApplicationMessagePublisher Ejb.", e);
        }
        return publisher;
    }

    /**
     Returns an Oracle connection from the RIB data source.
     */
    private Connection getConnection() throws Exception
    {
        // The pooled connection from the jdbc/OracleRibDs data source is passed through
        // OracleConnectionUtil, and the caller must close the result.
        return OracleConnectionUtil.getOracleConnection(((DataSource)EjbUtil.getInstance()
                                                                            .getContext()
                                                                            .lookup("jdbc/OracleRibDs")).getConnection());
    }


    @Override
    public boolean getNextAndPublishMessages(String appName,
        String adaptorInstance,
        int maxChannelNumber) throws PublishException
    {
        // The context is set before anything can fail, so whichever cleanup path runs has a thread
        // context to clear.
        initServiceContext(new ClientContext());

        boolean retValue = true;
        Connection connection = null;

        try
        {
            connection = getConnection();
            final GetNextPublisherCoreService service =
                (GetNextPublisherCoreService)RetailServiceFactory.getService(GetNextPublisherCoreService.class);
            // getMessagePublisher runs as an argument after the connection is open, so a publisher
            // lookup failure goes through the same rollback catch and the finally still closes the
            // connection.
            retValue = service.getNextAndPublishMessages(appName,
                    adaptorInstance,
                    maxChannelNumber,
                    getMessagePublisher(),
                    connection);
            // This sits inside the try, so if the flush fails, the catch also marks rollback, runs
            // discardServiceContext and wraps the flush error.
            completeServiceContext();
        }
        catch (Throwable e)
        {
            LOG.error("Rolling back the transaction.", e);
            // Errors are caught too, since the catch takes Throwable. The transaction is marked
            // before the thread state is cleared and the exception rethrown.
            getSessionContext().setRollbackOnly();
            discardServiceContext();
            throw new PublishException(e);
        }
        finally
        {
            try
            {
                // This runs after both success and failure. Close errors are only logged, so they
                // never replace the result or the PublishException already thrown.
                if ((connection != null) && !connection.isClosed())
                {
                    LOG.debug("Closing database connection.");
                    connection.close();
                }
            }
            catch (Exception e)
            {
                LOG.warn("Unable to close database connection.", e);
            }
        }

        // Reached only on success, so this is always the core service's own result.
        return retValue;
    }

    /**
     Closes the current entity manager and clears the thread's client context.
     */
    private void discardServiceContext()
    {
        LOG.debug("discardServiceContext : Clearing RIB threadLocal instances.");
        try
        {
            // The finally clears the client context even when closing the entity manager throws.
            PersistenceManager.closeCurrentEntityManager();
        }
        finally
        {
            ClientContext.clearThreadInstance();
        }
    }

    /**
     Flushes and closes the current entity manager and clears the thread's client context.
     */
    private void completeServiceContext()
    {
        LOG.debug("completeServiceContext : Clearing RIB threadLocal instances.");
        try
        {
            // The flush comes first, so pending changes are written before the entity manager is
            // closed.
            PersistenceManager.flushCurrent();
            PersistenceManager.closeCurrentEntityManager();
        }
        finally
        {
            ClientContext.clearThreadInstance();
        }
    }

    /**
     Sets a new client context for the current thread.
     */
    private void initServiceContext(ClientContext clientContext)
    {
        ClientContext.setThreadInstance(new ClientContext());
    }

    @Override
    public String ping(String pingString)
    {
        // Unlike getNextAndPublishMessages, ping sets up no client context, connection or
        // transaction handling.
        final GetNextPublisherCoreService service =
            (GetNextPublisherCoreService)RetailServiceFactory.getService(GetNextPublisherCoreService.class);
        return service.ping(pingString);
    }

    public SessionContext getSessionContext()
    {
        return sessionContext;
    }

    public void setSessionContext(SessionContext ctx)
        throws EJBException, RemoteException
    {
        LOG.debug("setSessionContext(ctx)." + this);
        // The container calls this before business methods; the stored context is what the failure
        // path marks rollback-only.
        sessionContext = ctx;
    }

    /**
     * Connections and thread state are opened and released within each call, so activation,
     * passivation and removal have nothing to do.
     */
    public void ejbActivate() throws EJBException, RemoteException
    {

    }

    public void ejbPassivate() throws EJBException, RemoteException
    {

    }

    public void ejbRemove() throws EJBException, RemoteException
    {

    }

    /**
     * No setup is needed because the message publisher is created on first use.
     */
    public void ejbCreate() throws CreateException
    {

    }
}
