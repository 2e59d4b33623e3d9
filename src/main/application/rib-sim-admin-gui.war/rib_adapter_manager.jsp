<% String title = "Adapters"; %><%@ include file="/WEB-INF/header.jspf" %>
<jsp:useBean id="types" class="com.norvivan.rib.management.adapters.model.AdapterTypes"/>
<% if (request.getAttribute("delayValue") != null) { %>
<p>Interval of <%= oracle.retail.integration.common.util.SecurityEnforcer.applySecurityConstraintsForXss(request.getParameter("adapterObjName")) %>: <%= request.getAttribute("delayValue") %> s</p>
<% } types.getAllAdapterTypes(); %>
<form id="ctl" method="post" action="management">
<input type="hidden" name="pageForward" value="/rib_adapter_manager.jsp">
<button name="actionClassName" value="com.norvivan.rib.management.adapters.client.action.StartAdapterAction">Start selected</button>
<button name="actionClassName" value="com.norvivan.rib.management.adapters.client.action.StopAdapterAction">Stop selected</button>
</form>
<table>
<tr><th></th><th>Id</th><th>Name</th><th>State</th><th>Running since</th><th>JMS server</th><th>Interval (s)</th></tr>
<rib:IterateProperty id="list" beanName="types" property="adapterType" class="com.norvivan.rib.management.adapters.model.AdapterList"
    size="<%= String.valueOf(types.getTypesSize()) %>">
<% String type = list.getAdapterTypeName(); %>
<tr><th colspan="7"><%= type %></th></tr>
<rib:IterateProperty id="a" beanName="list" property="adapter" class="com.norvivan.rib.management.adapters.model.AdapterInfo"
    size="<%= String.valueOf(list.getAdapterListSize()) %>">
<% String obj = "type=" + type + ",name=" + a.getID(); %>
<tr><td><% if (!"notConfigurable".equals(a.getState())) { %><input type="checkbox" name="adapter" value="<%= obj %>" form="ctl"><% } %></td>
<td><%= a.getID() %></td><td><%= v(a.getName()) %></td><td><%= v(a.getState()) %></td>
<td><%= v(a.getStartTime()) %></td><td><%= v(a.getJMSServerId()) %></td>
<td><% if ("pub".equals(type) || "hosp".equals(type)) { %>
<form method="post" action="management">
<input type="hidden" name="pageForward" value="/rib_adapter_manager.jsp">
<input type="hidden" name="adapterObjName" value="<%= obj %>"><input type="hidden" name="sourceAdapter" value="<%= obj %>">
<input name="interval" size="8">
<button name="actionClassName" value="com.norvivan.rib.management.adapters.client.action.ChangeIntervalAction">Change</button>
<button name="actionClassName" value="com.norvivan.rib.management.adapters.client.action.GetIntervalAction">Get</button>
</form><% } %></td></tr>
</rib:IterateProperty>
</rib:IterateProperty>
</table>
</body></html>
