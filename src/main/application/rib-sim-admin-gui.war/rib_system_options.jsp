<% String title = "System options"; %><%@ include file="/WEB-INF/header.jspf" %>
<%@ page import="java.util.Map, java.util.TreeMap" %>
<p>Edit a key or value and save; the change is kept as a runtime override.</p>
<% for (Map.Entry<Object, Object> p : new TreeMap<Object, Object>(RibProperties.instance().getProps()).entrySet()) { %>
<form method="post" action="management">
<input type="hidden" name="pageForward" value="/rib_system_options.jsp">
<input type="hidden" name="propertyName" value="<%= p.getKey() %>">
<input name="updatedPropertyName" value="<%= p.getKey() %>" size="45"> =
<input name="propertyValue" value="<%= p.getValue() %>" size="60">
<button name="actionClassName" value="com.norvivan.rib.management.adapters.client.action.SavePropertyAction">Save</button>
</form>
<% } %>
<h3>New property</h3>
<form method="post" action="management">
<input type="hidden" name="pageForward" value="/rib_system_options.jsp">
<input type="hidden" name="propertyName" value="Add new property here">
<input name="updatedPropertyName" placeholder="insert key here" size="45"> =
<input name="propertyValue" placeholder="insert value here" size="60">
<button name="actionClassName" value="com.norvivan.rib.management.adapters.client.action.SavePropertyAction">Add</button>
</form>
</body></html>
