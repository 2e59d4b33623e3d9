<% String title = "Adapter selection"; %><%@ include file="/WEB-INF/header.jspf" %>
<jsp:useBean id="selection" class="com.norvivan.rib.management.adapters.model.AdapterSelection"/>
<p>Adapters in scope are checked; saving keeps only the checked ones.</p>
<form method="post" action="management">
<input type="hidden" name="pageForward" value="/rib_adapter_selection.jsp">
<table>
<rib:IterateProperty id="list" beanName="selection" property="adapterType" class="com.norvivan.rib.management.adapters.model.AdapterList"
    size="<%= String.valueOf(selection.getTypesSize()) %>">
<tr><th colspan="2"><%= list.getAdapterTypeName() %></th></tr>
<rib:IterateProperty id="a" beanName="list" property="adapter" class="com.norvivan.rib.management.adapters.model.AdapterInfo"
    size="<%= String.valueOf(list.getAdapterListSize()) %>">
<tr><td><input type="checkbox" name="adapter" value="<%= a.getName() %>"<%= a.isInScope() ? " checked" : "" %>></td><td><%= a.getName() %></td></tr>
</rib:IterateProperty>
</rib:IterateProperty>
</table>
<button name="actionClassName" value="com.norvivan.rib.management.adapters.client.action.SelectionAdapterSaveAction">Save selection</button>
</form>
</body></html>
