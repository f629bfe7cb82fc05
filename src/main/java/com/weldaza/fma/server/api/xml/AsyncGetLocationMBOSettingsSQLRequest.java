/*
 * Fetches location settings from the data service endpoint. The caller supplies no input. The
 * constructor gives SOAPServerRequestAbstract the endpoint path, the shared NullParam and both
 * Volley listeners. The three overrides supply the SOAP body, the parser that yields a
 * GetLocationMBOSettingsResponse, and the SOAP action.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetLocationMBOSettingsSQLResponseParser;

public class AsyncGetLocationMBOSettingsSQLRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.NullParam, GetLocationMBOSettingsResponse> {

    public AsyncGetLocationMBOSettingsSQLRequest(Response.ErrorListener errorListener, Response.Listener<GetLocationMBOSettingsResponse> successListener) {
        // NullParam.instance() is passed because this call takes no input, yet the base class
        // still needs a param object of the declared type.
        super("/0_5/DataService.asmx", SoapMessageBuilder.NullParam.instance(), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.NullParam data) {
        // The NullParam argument is never read; the body is built from the gym credentials alone.
        return SoapMessageBuilder.buildGetLocationMBOSettingsSQLSoapMessage(gymCredentials);
    }

    @Override
    protected BaseMindBodyResponseParser<GetLocationMBOSettingsResponse> getXmlParser() {
        return GetLocationMBOSettingsSQLResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Four requests in this package return this same FunctionDataXml action, so the message
        // body and the parser tell them apart.
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }
}
