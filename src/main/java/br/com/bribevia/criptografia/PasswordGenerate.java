/*
 * Builds random strings of a requested length from digits, ASCII letters and a fixed symbol set,
 * drawing each character from a fresh SecureRandom. The public generators differ only in which
 * kinds of character they use and in what rotation. Each one pauses 100 ms after every character,
 * so a length of n takes about n tenths of a second. main prints a six-character mixed string.
 */
package br.com.bribevia.criptografia;

import java.security.SecureRandom;
import java.util.Random;

public class PasswordGenerate {

    private static final String SYMBOLS = "!@#$&*(){}?/|_";

    public static void main(String[] param){
         System.out.println(PasswordGenerate.generateComplete(6));
    }

    private static int generateDigit(){
        Random r = new SecureRandom();
        return r.nextInt(10);
    }

    private static char generateChar(){

        Random r = new SecureRandom();
        int ch = -1;

        do{
            // Draws a value from 65 to 122 and retries when it falls in the 91 to 96 gap, which
            // leaves only A-Z and a-z.
            ch = (65+r.nextInt(58));
        }while((ch<65 || ch>90)&& (ch<97 || ch>122));

        return (char) ch;
    }

    private static char generateSymbol(){
        Random r = new SecureRandom();
        char[] valores = SYMBOLS.toCharArray();
        // The index is uniform over the 14 characters of SYMBOLS.
        int ch = r.nextInt( valores.length );

        return valores[ ch ];
    }

    /**
     * Retorna digitos
     */
    public static String generateNumber(int length){
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i<length; i++){
            sb.append(PasswordGenerate.generateDigit());
            try{
                // An interrupt during the pause is swallowed and the loop continues.
                Thread.currentThread().sleep(100);
            }catch(InterruptedException ex){

            }
        }

        return sb.toString();
    }

    /**
     * Retorna um string
     */
    public static String genereteString(int length){
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i<length; i++){
            sb.append(PasswordGenerate.generateChar());
            //para gerar um tempo de geração
            try{
                Thread.currentThread().sleep(100);
            }catch(InterruptedException ex){}
        }
        return sb.toString();
    }

    /**
     * Alterna entre Strings e digitos
     */
    public static String genereteStringNumber(int length){
        StringBuffer sb = new StringBuffer();
        int controle = 0;

        for(int i = 0; i<length; i++){

            switch(controle){
               case 0:
                  sb.append(PasswordGenerate.generateDigit());break;
               case 1:
                  sb.append(PasswordGenerate.generateChar());break;
               default:break;
            }

            // controle alternates 0,1,0,1, so a length of 5 yields digit, letter, digit, letter,
            // digit.
            if((++controle)>1)
               controle = 0;
            
            try{
                Thread.currentThread().sleep(100);
            }catch(InterruptedException ex){}
        }
        return sb.toString();
    }

    /**
     * Alterna entre Strings, digitos e simbolos
     */
    public static String generateComplete(int length){
        StringBuffer sb = new StringBuffer();
        int controle = 0;

        for(int i = 0; i<length; i++){

            switch(controle){
               case 0:
                  sb.append(PasswordGenerate.generateDigit());break;
               case 1:
                  sb.append(PasswordGenerate.generateChar());break;
               case 2:
                  sb.append(PasswordGenerate.generateSymbol());break;
               default:break;
            }
            // controle cycles 0,1,2, so a length of 6 yields digit, letter, symbol, digit, letter,
            // symbol. A length of zero or less returns an empty string.
            if((++controle)>2)
               controle = 0;
            
            try{
                Thread.currentThread().sleep(100);
            }catch(InterruptedException ex){}
        }
        return sb.toString();
    }


   


      
}
