/*
 * Shows an informational message on top of the shared communication card base, adding the message
 * text as the description and an action built for the message. Both the action's callback and a
 * card click mark the message read and send it. The callback changes the key on the existing
 * status and uses sendUpdate. A click refreshes the data, replaces the status, calls the service
 * with a callback that refreshes the communications manager, and opens the detail screen.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.communications.InformationalMessage;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.domain.Action;
import elreno.domain.EmptyResponse;
import elreno.manager.ServiceManager;
import elreno.module.dimension.view.CommunicationInfoDetailActivity;
import elreno.service.ServiceCallback;
import elreno.util.LocalizedStringUtil;

public class InformationCardView extends BaseCommunicationCardView<InformationalMessage> {

    public InformationCardView(Context context) {
        this(context, null);
    }

    public InformationCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InformationCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();
        final InformationalMessage info = getData();
        setAction(Action.getInfoMessageAction(info, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Only a status that is not already READ triggers a send, so repeated use of the
                // action sends at most once; the key is changed in place on the existing status
                // object.
                if (info.status != null && info.status.key != CustomerCommunicationStatusTypeCode.READ) {
                    info.status.key = CustomerCommunicationStatusTypeCode.READ;
                    sendUpdate();
                }
                return true;
            }
        }));
        String infoMessage = LocalizedStringUtil.getString(info.message);
        // An empty or missing message leaves the description text untouched.
        if (!TextUtils.isEmpty(infoMessage)) {
            setDescription(infoMessage);
        }
    }

    @Override
    public void onCardClicked() {
        update();
        final InformationalMessage infoMessage = getData();
        // Unlike the action callback, a click always sends the READ status, even when the message
        // was already read.
        infoMessage.status = new ReferenceTerm<>(CustomerCommunicationStatusTypeCode.READ);

        ServiceManager.getDefault().getCommunicationsService().updateInfoMessage(infoMessage, new ServiceCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse emptyResponse) {
                // The manager is refreshed only after the remote update succeeds.
                ElrenoProxy.getInstance().getCommunicationsManager().update();
            }
        });

        Intent intent = new Intent(getContext(), CommunicationInfoDetailActivity.class);
        // The detail screen receives the message under the extra key Communication.
        intent.putExtra("Communication", infoMessage);
        getContext().startActivity(intent);
    }

    @Override
    protected boolean shouldUpdate(InformationalMessage oldData, InformationalMessage newData) {
        boolean dataChange = false;
        if (!super.shouldUpdate(oldData, newData)) {
            // update when the follow link was added or removed
            dataChange = TextUtils.isEmpty(oldData.followLink) != TextUtils.isEmpty(newData.followLink);
        } else {
            // the parent already found a change
            dataChange = true;
        }
        return dataChange;
    }

    @Override
    protected boolean isValidObject(InformationalMessage object) {
        boolean valid = false;
        try {
            if (object != null) {
                // Requires a non-empty id in addition to the checks the comment-request card
                // makes.
                if (!TextUtils.isEmpty(object.id)
                        && object.title != null
                        && LocalizedStringUtil.getString(object.title) != null
                        && object.status != null
                        && object.status.key != null) {
                    if (object.isValid()) {
                        valid = true;
                    }
                }
            }
        } catch (Exception ex) {
            // do nothing, already set default to valid = false
        }
        return valid;
    }
}
