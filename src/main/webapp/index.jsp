<jsp:useBean id="sso" class="com.teltalor.oracle.sso.partnerapp.beans.SSOEnablerServletBean" scope="session"/>
<% String l_user = sso.getSSOUserInfo(request, response);
   if (l_user != null) { %>
<html><body>Welcome <%= l_user %> <a href="logout.jsp">Logout</a></body></html>
<% } %>
