/*
 * Base class for business-logic objects. A static factory loads a subclass by name, creates it
 * through its no-arg constructor and passes it through valide, which in this base records the user
 * id and returns the same object. Subclasses can override valide and close. close runs from
 * finalize and does nothing here. getDataSource looks up a JNDI DataSource.
 */
package br.com.bribevia.bl;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Classe base para os BLs.
 */
public class BusinessBase {
    private String userId;
    private String type_database = "Postgresql";
    private Context ctx = null;
    
    protected BusinessBase (){
    }

    public void close(){
        
    }

    /**
     * Each call creates a new InitialContext and keeps it in ctx. The name is looked up and cast
     * to DataSource, so an object of another type bound under that name throws ClassCastException.
     */
    public DataSource getDataSource(String dsName) throws Exception{
        ctx = new InitialContext();
        return (DataSource) ctx.lookup(dsName);
    }

    
    /**
     * Guarda o usuario e devolve o objeto de negocio recebido.
     */
    public BusinessBase valide(String usuario, BusinessBase negocioF)throws Exception{
        setUserId(usuario);
        return negocioF;
    }

    public BusinessBase valide(String usuario, BusinessBase negocioF, String metodo) throws Exception{
        return negocioF;
    }

    public boolean valide(String metodo) throws Exception{
        return true;
    }

    /**
     * Recupera um objeto de negocio na fabrica de objetos
     */
    public static BusinessBase getBusinessFactory(String classBusiness) throws Exception{
        try{
            // The class is loaded without running static initializers. The assignability check
            // comes before newInstance, so a class that is not a business class is rejected with
            // BusinessException and never instantiated.
            Class<?> cls = Class.forName(classBusiness, false, BusinessBase.class.getClassLoader());
                if(!BusinessBase.class.isAssignableFrom(cls)){                
                    throw new BusinessException("Classe "+classBusiness+" não é uma classe de négocio!");
            }
            BusinessBase bb = (BusinessBase)cls.newInstance();
            return bb;
        }catch(ClassNotFoundException e){
            throw new BusinessException("Classe "+classBusiness+" não existe!");
        }
    }

    /**
     * Recupera um objeto de negocio na fabrica de objetos
     */
    public static BusinessBase getBusinessFactory(String usuario, String nomeClass) throws Exception{
        try{
            //recupera o business
            BusinessBase bb = getBusinessFactory(nomeClass);
            // valide may be overridden, and the object it returns, not necessarily bb, is what the
            // caller receives.
            return bb.valide(usuario, bb);
        }catch(Exception e){
            throw e;
        }
    }


    /**
     * Recupera um objeto de negocio na fabrica de objetos
     */
    public static BusinessBase getBusinessFactory(String usuario, String nomeClass, String metodo) throws Exception{
        try{
            BusinessBase bb = getBusinessFactory(nomeClass);
            return bb.valide(usuario, bb);
        }catch(Exception e){
            throw e;
        }
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        //fecha todos recurso alocado
        close();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType_database() {
        return type_database;
    }

    public void setType_database(String type_database) {
        this.type_database = type_database;
    }
}
