package br.com.bribevia.ajax;

import br.com.bribevia.debug.DebugMessage;
import br.com.bribevia.jb.BeanBase;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EasyAjaxServlet extends HttpServlet {

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        //seta o tipo de resultado
        response.setContentType("text/xml;charset=latin1");
        PrintWriter out = response.getWriter();

        try {
            //pega o nome da classe
            String className = request.getParameter("className");
            String opName = request.getParameter("opName");

            try{
               if(className==null)
                   throw new Exception("Atributo className não foi definido para o Ajax!");
               
               BeanBase bb = Class.forName(className, false, EasyAjaxServlet.class.getClassLoader())
                       .asSubclass(BeanBase.class).newInstance();
               bb.setExecuteAjax(true);
               //carrega os parametros no declaredRequest

               Enumeration enu = request.getParameterNames();
               while(enu.hasMoreElements()){
                   String paramName = (String)enu.nextElement();
                   String paramValue = request.getParameter(paramName);
                   //se o nome da classe tiver o mesmo nome do paramName entao causara um bug
                   request.setAttribute(paramName, paramValue);
               }
               request.removeAttribute("className");
               request.removeAttribute("opName");
               bb.setOp(opName);
               bb.setSession(request.getSession(true));
               bb.setResponse(response);
               bb.setRequest(request);
               bb.setApplication(super.getServletContext());
               bb.getExecute();
               //para imprimir os dados precisa conter o metodo get antes
               
               //fornece o vetor com os dados
               ReturnDataClass rdc = new ReturnDataClass();
               
               out.println("<?xml version=\"1.0\" encoding=\"latin1\" ?>");
               out.println("<easyajax>");
                  //Retorna dados do objeto
                  out.println(rdc.getReturn(bb));
               out.println("</easyajax>");

            }catch(ClassNotFoundException cnfe){
               throw new Exception("A classe: "+className+", não foi encontrada!");
            }catch(Exception exception){
               throw exception;
            }

        }catch(Exception e){
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            out.write("Erro na execucão do ajax!");
            e.printStackTrace();
        } finally {
            out.close();
        }
    }

    private void imprimir(BeanBase bb, HttpServletRequest req) throws Exception {
        //para imprimir na tela
        Field[] campos = bb.getClass().getDeclaredFields();
        for(int i = 0; i < campos.length; i++ ){
           Field field = campos[i];
           DebugMessage.message(field.getName());
           String primeiroCaracter = (field.getName().charAt(0)+"").toUpperCase();
           String metodo = "set"+primeiroCaracter+field.getName().substring(1, field.getName().length());

           Class[] parameterTypes = { field.getType() };
           
           Method method = bb.getClass().getDeclaredMethod(metodo, parameterTypes);
           Object[] parameterValues = { req.getParameter(field.getName()) };
           //metodo que ira invocar e seta o parametro na class
           method.invoke(bb, parameterValues);
        }

    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
    }


    /** 
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    public String getServletInfo() {
        return "Short description";
    }// </editor-fold>
}
