<% String title = "Injector configuration"; %><%@ include file="/WEB-INF/header.jspf" %>
<%@ page import="java.util.*, com.norvivan.rib.management.soap.client.model.*, com.norvivan.rib.management.rest.client.model.*" %>
<%
  boolean rest = RibProperties.instance().isInjectorServiceRestType();
  List<Object[]> rows = new ArrayList<Object[]>();
  Map<String, String> policies = new TreeMap<String, String>();
  Set<String> aliases = new TreeSet<String>();
  String error, policy = null, host = "", port = "";
  if (rest) {
    RestServiceConsumerList consumers = new RestServiceConsumerList();
    for (RestServiceConsumerInfo i : consumers.getRestServiceConsumerInfo()) {
      rows.add(new Object[] {i.getServiceName(), i.getServiceWsdlUrl(), i.getSecurityPolicyName(), i.getAliasName(), i.getSecurityUserName()});
      host = i.getServiceHost(); port = String.valueOf(i.getServicePort());
    }
    error = consumers.getErrorMessage();
    for (Object name : consumers.getPolicyIds().values()) policies.put((String) name, (String) name);
    policy = RibProperties.instance().getInjectorServiceSecurityPolicyName();
    aliases.addAll(Arrays.asList(consumers.getRestInjectorServiceAliases().split(",")));
  } else {
    SoapServiceConsumerList consumers = new SoapServiceConsumerList();
    for (SoapServiceConsumerInfo i : consumers.getSoapServiceConsumerInfo()) {
      rows.add(new Object[] {i.getServiceName(), i.getServiceWsdlUrl(), i.getSecurityPolicyName(), i.getAliasName(), i.getSecurityUserName()});
      if (i.getAliasName() != null) aliases.add(i.getAliasName());
      if (policy == null && i.getServiceWsdlUrl().toLowerCase().contains("inject")) {
        policy = i.getSecurityPolicyConfRefId(); host = i.getServiceHost(); port = String.valueOf(i.getServicePort());
      }
    }
    error = consumers.getErrorMessage();
    if (error == null) policies.putAll(consumers.getPolicyIds());
  }
  Object alias = session.getAttribute("lastModifiedAliasName");
  if (alias == null) alias = aliases.isEmpty() ? "" : aliases.iterator().next();
%>
<% if (error != null) { %><p><b><%= error %></b></p><% } %>
<p>Destination application type: <%= rest ? "rest-app" : "soap-app" %></p>
<table>
<tr><th>Service</th><th>URL</th><th>Policy</th><th>Alias</th><th>User</th></tr>
<% for (Object[] r : rows) { %>
<tr><% for (Object c : r) { %><td><%= v(c) %></td><% } %></tr>
<% } %>
</table>
<h3>Injector service connection</h3>
<form method="post" action="management">
<input type="hidden" name="pageForward" value="/rib_manage_configuration.jsp">
<input type="hidden" name="appType" value="<%= rest ? "rest-app" : "soap-app" %>">
<input type="hidden" name="saveConnectionDetails" value="save"><input type="hidden" name="saveCredentialDetails" value="cancel">
<input type="hidden" name="securedUserAlias" value="<%= alias %>">
Host <input name="injectorServiceUrlHost" value="<%= host %>"> Port <input name="injectorServiceUrlPort" value="<%= port %>" size="6">
Policy <select name="policyName"><rib:HtmlListOptions optionValues='<%= String.join(",", policies.keySet()) %>'
    optionLabels='<%= String.join(",", policies.values()) %>' paramValue="<%= policy %>"/></select>
<button name="actionClassName" value="com.norvivan.rib.management.soap.client.action.InjectorServiceConfigureAction">Save connection</button>
</form>
<h3>Injector service credentials</h3>
<form method="post" action="management">
<input type="hidden" name="pageForward" value="/rib_manage_configuration.jsp">
<input type="hidden" name="appType" value="<%= rest ? "rest-app" : "soap-app" %>">
<input type="hidden" name="saveConnectionDetails" value="cancel"><input type="hidden" name="saveCredentialDetails" value="save">
Alias <select name="securedUserAlias"><rib:HtmlListOptions optionValues='<%= String.join(",", aliases) %>'
    optionLabels='<%= String.join(",", aliases) %>' paramValue="<%= alias.toString() %>"/></select>
User <input name="securedUserName"> Password <input type="password" name="securedUserPassword">
<button name="actionClassName" value="com.norvivan.rib.management.soap.client.action.InjectorServiceConfigureAction">Save credentials</button>
</form>
</body></html>
