<% String title = "Log levels"; %><%@ include file="/WEB-INF/header.jspf" %>
<%@ taglib prefix="riblog" uri="/WEB-INF/rib-log-tags.tld" %>
<jsp:useBean id="loggers" class="com.norvivan.rib.log.monitor.model.LoggerList"/>
<form method="post" action="management">
<input type="hidden" name="pageForward" value="/rib_log_manager.jsp">
<table>
<tr><th>Logger</th><th>Level</th><th>Inherited</th></tr>
<rib:IterateProperty id="l" beanName="loggers" property="logger" class="com.norvivan.rib.log.monitor.model.LogInfo"
    size="<%= String.valueOf(loggers.getLoggerSize()) %>">
<tr><td><%= l.getName() %></td><td>
<% if (loggers.isCustomerFlow(l.getName())) { %><%= l.getLevel() %><input type="hidden" name="level" value="<%= l.getLevel() %>">
<% } else { %><select name="level"><rib:HtmlListOptions optionValues="OFF,FATAL,ERROR,WARN,INFO,DEBUG,TRACE,ALL"
    optionLabels="OFF,FATAL,ERROR,WARN,INFO,DEBUG,TRACE,ALL" paramValue="<%= l.getLevel().toUpperCase() %>"/></select><% } %>
</td><td><%= l.getInherited() %></td></tr>
</rib:IterateProperty>
</table>
<%-- "Apply" keeps the levels in the database, and they come back on restart; log4j2.xml is only read --%>
<button name="actionClassName" value="com.norvivan.rib.log.monitor.client.action.LogManagerApplyAction">Apply</button>
</form>
<h3>Log configuration files</h3>
<ul>
<riblog:LogConfigFileIterate configId="cfgId" logFileName="cfgFile" className="java.lang.String">
<li><%= cfgId %>: <%= cfgFile %></li>
</riblog:LogConfigFileIterate>
</ul>
</body></html>
