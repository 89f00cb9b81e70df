// Stand-in for the mtop gateway SDK's IMTOPDataObject: marks a request bean. Its API_NAME and VERSION fields name the
// gateway API; NEED_ECODE / NEED_SESSION are flags; every other field is sent as the request's data (see MtopBusiness).
package mtopsdk.mtop.domain;

import java.io.Serializable;

public interface IMTOPDataObject extends Serializable {
}
