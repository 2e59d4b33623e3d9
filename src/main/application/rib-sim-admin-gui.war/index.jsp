<% String title = "RIB administration"; %><%@ include file="/WEB-INF/header.jspf" %>
<ul>
<li><a href="rib_adapter_manager.jsp">Adapters: start, stop, intervals</a></li>
<li><a href="rib_adapter_selection.jsp">Adapter selection</a></li>
<li><a href="rib_system_options.jsp">System options</a></li>
<li><a href="rib_log_manager.jsp">Log levels</a></li>
<li><a href="rib_manage_configuration.jsp">Injector configuration</a></li>
<li><a href="rib_services_health_check.jsp">SOAP services health check</a></li>
<li><a href="rib_rest_services_health_check.jsp">REST services health check</a></li>
</ul>
<form method="post" action="management">
<input type="hidden" name="pageForward" value="/index.jsp">
<button name="actionClassName" value="com.norvivan.rib.management.adapters.client.action.EnableRibAppAction">Enable application</button>
</form>
</body></html>
