<%@ page contentType="text/html; charset=UTF-8" isErrorPage="true" %>
<!DOCTYPE html>
<html><head><title>Error</title></head>
<body><p><a href="index.jsp">Index</a></p>
<h2>Error</h2>
<p><%= request.getAttribute("ribManagerError") != null ? request.getAttribute("ribManagerError") : exception != null ? exception : "" %></p>
</body></html>
