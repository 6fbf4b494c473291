package br.com.bribevia.bl;

/**
 * Business rule failure, such as asking the factory for a class that is not a BL.
 */
public class BusinessException extends Exception {

    public BusinessException(String message) {
        super(message);
    }
}
