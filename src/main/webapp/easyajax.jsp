<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<jsp:useBean id="easyajax" class="br.com.bribevia.ajax.EasyAjax" scope="request"/>
<jsp:setProperty name="easyajax" property="*"/>
<% easyajax.setPage(pageContext); %>
<easyajax><jsp:getProperty name="easyajax" property="execute"/></easyajax>
