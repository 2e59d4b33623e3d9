// Stand-in for oracle.fabric.common.PolicyEnforcementException of the maker's web-services
// security library: a web-service security policy failure, with its SOAP fault code.
package oracle.fabric.common;

import javax.xml.namespace.QName;

public class PolicyEnforcementException extends RuntimeException {

    private final QName faultCode;

    public PolicyEnforcementException(String message, QName faultCode) {
        super(message);
        this.faultCode = faultCode;
    }

    public QName getFaultCode() {
        return faultCode;
    }
}
