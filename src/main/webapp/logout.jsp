<jsp:useBean id="sso" class="com.teltalor.oracle.sso.partnerapp.beans.SSOEnablerServletBean" scope="session"/>
<% String l_user = sso.getSSOUserInfo(request, response);
   if (l_user != null) {
     sso.removeSession(l_user.substring(0, l_user.indexOf('/')));
     sso.removeServletAppCookies(request, response);
     session.invalidate();
     response.sendRedirect(sso.getSingleSignOffUrl(request));
   } %>
