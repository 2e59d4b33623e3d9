<% String title = "SOAP services health check"; %><%@ include file="/WEB-INF/header.jspf" %>
<%@ page import="com.norvivan.rib.management.soap.client.model.*" %>
<% SoapServiceConsumerList consumers = new SoapServiceConsumerList(); %>
<table>
<tr><th>Service</th><th>URL</th><th>Policy</th><th>Status</th><th>Reason</th><th></th></tr>
<% for (SoapServiceConsumerInfo i : consumers.getSoapServiceConsumerInfo()) {
     String s = i.getServiceName();
     Object status = session.getAttribute(s + "_PingStatus"), reason = session.getAttribute(s + "_PingStatusReasonCode"); %>
<tr><td><%= v(s) %></td><td><%= v(i.getServiceWsdlUrl()) %></td><td><%= v(i.getSecurityPolicyName()) %></td>
<td><%= v(status) %></td><td><%= reason != null ? reason : v(i.getReasonCode()) %></td>
<td><form method="post" action="management">
<input type="hidden" name="pageForward" value="/rib_services_health_check.jsp">
<input type="hidden" name="serivceToPing" value="<%= s %>">
<button name="actionClassName" value="com.norvivan.rib.management.soap.client.action.WebServicesHealthCheckAction" <%= i.getPingable() %>>Ping</button>
</form></td></tr>
<% } %>
</table>
<% if (consumers.getErrorMessage() != null) { %><p><b><%= consumers.getErrorMessage() %></b></p><% } %>
</body></html>
