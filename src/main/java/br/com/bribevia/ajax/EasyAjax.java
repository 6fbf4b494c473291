/*
 * Runs an Ajax operation inside a page bean: it instantiates the bean class named by className,
 * copies the request parameters into request attributes, passes opName and the page, runs the
 * bean, and prints either its data or an error element to the page output. getExecute is the entry
 * point that triggers pageLoad.
 */
package br.com.bribevia.ajax;

import br.com.bribevia.jb.BeanBase;

import java.util.Enumeration;

public class EasyAjax extends BeanBase{

    private String className;
    private String opName;

    public void pageLoad() throws Exception {
            try{
               if(className==null)
                   throw new Exception("Atributo className não foi definido para o Ajax!");
               //pega o nome da classe

               BeanBase bb = Class.forName(className, false, EasyAjax.class.getClassLoader())
                       .asSubclass(BeanBase.class).newInstance();
               bb.setExecuteAjax(true);
               //carrega os parametros no declaredRequest

               Enumeration enu = getRequest().getParameterNames();
               while(enu.hasMoreElements()){
                    String paramName = (String)enu.nextElement();
                    String paramValue = getRequest().getParameter(paramName);
                    getRequest().setAttribute(paramName, paramValue);
               }

               // The control values copied from the parameters are removed so that the target bean
               // does not receive them as data.
               request.removeAttribute("className");
               request.removeAttribute("opName");
               request.removeAttribute("easyajax");
               bb.setOp(opName);
               bb.setPage(getPage());
               
               String resultValidation = bb.getExecute();
               String result ="";

               // An empty or all-blank result from getExecute means success. Any other text is
               // wrapped, so "campo invalido" becomes <error>campo invalido</error>.
               if(resultValidation.trim().length()==0){
                  ReturnDataClass rdc = new ReturnDataClass();
                  result = rdc.getReturn(bb);
               }else
                  result = "<error>"+resultValidation+"</error>";

               getOut().println(result);
               
            }catch(ClassNotFoundException cnfe){
               throw new Exception("A classe: "+className+", não foi encontrada!");
            }catch(Exception exception){
               exception.printStackTrace();
               throw exception;
            }
    }

    public String getExecute() throws Exception{
        // All output is written through getOut inside pageLoad, so the returned string is always
        // empty.
        this.pageLoad();
        return "";
    }

    

    public void no(){}

    public  String getClassName(){
        return className;
    }

    public  void setClassName(String className){
        this.className = className;
    }

    public  String getOpName() {
       return opName;
    }

    public  void setOpName(String opName) {
       this.opName = opName;
    }


}
