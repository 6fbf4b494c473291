// Stand-in for the boleto (bank slip) library, not the real product: the slip's data.
// JBoleto's stand-in reads nothing from it, so it holds nothing.
package org.jboleto;

public class JBoletoBean {
}
