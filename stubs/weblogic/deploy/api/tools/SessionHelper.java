// Stand-in for weblogic.deploy.api.tools.SessionHelper of the maker's application server: the
// helper for a deployment session with a remote server. The code only holds a reference to it.
package weblogic.deploy.api.tools;

public class SessionHelper {
}
