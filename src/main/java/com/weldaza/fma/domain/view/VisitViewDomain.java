/*
 * Asks whether an appointment can still be cancelled and reports the answer to a
 * VisitCancelStatusListener. requestPending is true from the start of a network check until either
 * callback fires or onPause cancels it. onPause also detaches the listener, so a caller has to
 * call setListener again before new results can reach it.
 */
package com.weldaza.fma.domain.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.util.api.request.MBRequest;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.VisitCancelStatus;
import com.galrelor.domain.apiModels.VisitCancelModel;

public class VisitViewDomain extends ViewDomain {

    public interface VisitCancelStatusListener {

        void visitCancelableStatusSuccess(VisitCancelModel model);

        void visitCancelableStatusError(Exception e);
    }

    private VisitCancelStatusListener listener;
    private boolean requestPending = false;
    private MBRequest<VisitCancelModel> isVisitCancelableRequest;

    public VisitCancelStatusListener getListener() {
        return listener;
    }

    public void setListener(VisitCancelStatusListener listener) {
        this.listener = listener;
    }

    public void setRequestPending(boolean requestPending) {
        this.requestPending = requestPending;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    /**
     * Cancels any earlier check before starting a new one, so only the newest request reports
     * back.
     */
    public void isVisitCancelable(long appointmentId, int siteId) {
        if (isVisitCancelableRequest != null) {
            isVisitCancelableRequest.cancel();
        }

        // An appointmentId of 0 never reaches the network. It is reported as cancellable at once,
        // without setting requestPending, and nothing is reported if no listener is attached.
        if (appointmentId == 0) {
            if(getListener() != null) {
                VisitCancelModel cancelStatus = new VisitCancelModel();
                cancelStatus.isCancellable = VisitCancelStatus.CANCELLABLE.ordinal();
                getListener().visitCancelableStatusSuccess(cancelStatus);
            }
            return;
        }
        // Set before the request is issued and cleared in both callbacks, so isRequestPending
        // covers the whole round trip.
        setRequestPending(true);
        String siteID = String.valueOf(siteId);
        isVisitCancelableRequest =  MbDataService.getServiceInstance().loadAppointmentService().isVisitCancelable(siteID, appointmentId,
            new Response.Listener<VisitCancelModel>() {
                @Override
                public void onResponse(VisitCancelModel model) {
                    setRequestPending(false);
                    if(getListener() != null) {
                        getListener().visitCancelableStatusSuccess(model);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    setRequestPending(false);
                    if(getListener() != null) {
                        getListener().visitCancelableStatusError(volleyError);
                    }
                }
            });
    }

    /**
     * Besides cancelling the request and clearing the pending flag, this drops the listener, so
     * results are not delivered after a pause until setListener is called again.
     */
    public void onPause() {
        super.onPause();
        if (isVisitCancelableRequest != null) {
            isVisitCancelableRequest.cancel();
            setRequestPending(false);
            isVisitCancelableRequest = null;
        }
        listener = null;
    }
}
