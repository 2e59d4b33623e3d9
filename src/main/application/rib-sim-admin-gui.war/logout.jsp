<%@ page contentType="text/html; charset=UTF-8" %>
<% session.invalidate(); %>
<!DOCTYPE html>
<html><head><title>Logged out</title></head>
<body><p>Session ended. <a href="index.jsp">Index</a></p></body></html>
