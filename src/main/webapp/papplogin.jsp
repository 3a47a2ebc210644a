<jsp:useBean id="sso" class="com.teltalor.oracle.sso.partnerapp.beans.SSOEnablerServletBean" scope="session"/>
<% sso.setPartnerAppCookie(request, response); %>
