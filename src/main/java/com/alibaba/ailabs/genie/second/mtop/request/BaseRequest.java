package com.alibaba.ailabs.genie.second.mtop.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * The base of a request object: its fields are the request's parameters.
 */
public class BaseRequest implements IMTOPDataObject {
}
