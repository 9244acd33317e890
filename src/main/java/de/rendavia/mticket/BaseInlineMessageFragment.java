/*
 * Base for cart fragments that can show one message in an optional messages_panel view. onStart
 * calls b.a and r.a with this fragment, and onStop calls b.b and r.b before the superclass stops.
 * onResume and the download callbacks call s.a().a with the fragment, the context and the location
 * the subclass supplies. onMessageListLoaded passes the list through s.a().a(context, list) and
 * gives the first remaining message to a new t together with the panel. Link callbacks open either
 * an in-app information fragment or an ACTION_VIEW intent.
 */
package de.rendavia.mticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import de.rendavia.mticket.fragment.web.information.ViewInformationFragment;
import de.rendavia.mticket.j.b;
import de.rendavia.mticket.model.m.f;
import de.tickeos.mobile.android.R;

import java.util.List;

public abstract class BaseInlineMessageFragment extends BaseCartFragment implements de.rendavia.mticket.common.q, r, u, x {

    public static final String TAG = BaseInlineMessageFragment.class.getSimpleName();
    private ViewGroup messagesPanel;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A layout without messages_panel leaves this null, and updateMessages then requests
        // nothing.
        messagesPanel = view.findViewById(R.id.messages_panel);

        if (messagesPanel != null) {
            messagesPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        b.a(this);
        de.rendavia.mticket.common.r.a(this);
    }

    @Override
    public void onStop() {
        b.b(this);
        de.rendavia.mticket.common.r.b(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessages();
    }

    private void updateMessages() {
        if (messagesPanel != null) {
            s.a().a(this, getContext(), getMessageLocation());
        }
    }

    protected abstract String getMessageLocation();
    
    @Override
    public void onMessageListLoaded(List<f> messageList) {
        List<f> filteredList = s.a().a(getContext(), messageList);

        // Only the first filtered message is shown; a null or empty result hides the panel.
        if (filteredList != null && !filteredList.isEmpty()) {
            messagesPanel.setVisibility(View.VISIBLE);

            // A new t is created for each loaded list and is given this fragment before the
            // message and the panel.
            final t msgPresenter = new t();
            msgPresenter.a(this);
            msgPresenter.a(getContext(), filteredList.get(0), messagesPanel);

        } else {
            messagesPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageDownloadSuccessful() {
        // A successful download and a download with no changes both reload the list; a failed
        // download leaves the panel as it is.
        updateMessages();
    }

    @Override
    public void onMessageDownloadFailed() {
        // do nothing
    }

    @Override
    public void onMessageDownloadNoChanges() {
        updateMessages();
    }


    @Override
    public void notifyMessageInlineDialogCancelClick() {
        // The panel stays hidden until a later load finds a message to show.
        if (messagesPanel != null) {
            messagesPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyMessageFullscreenDialogCancelClick() {
        // do nothing
    }

    @Override
    public void notifyMessageOpenWebLinkClicked(String link) {
        if (link != null) {
            // The information viewer is opened through TickeosActivity's fragment manager, so any
            // other host activity throws.
            if (!(getLifecycleActivity() instanceof TickeosActivity)) {
                throw new IllegalStateException("Couldn't perform Action without TickeosActivity");
            }
            TickeosActivity tickeosActivity = (TickeosActivity) getLifecycleActivity();

            String title = tickeosActivity.getResources().getString(R.string.headline_information);
            ViewInformationFragment viewInformationFragment = new ViewInformationFragment(link, title);
            tickeosActivity.getEosFragmentManager().a(viewInformationFragment, null, true, "ViewInformationFragment");
        } else {
            Toast.makeText(getContext(), "Link Uri ERROR", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void notifyMessageOpenStoreLinkClicked(String link) {
        if (link != null) {
            // The link leaves the app: the system opens whichever app handles the parsed URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            startActivity(intent);

        } else {
            Toast.makeText(getContext(), "Link Uri ERROR", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void a(long messageId) {
        // only, if we are in the correct state
        if (isResumed()) {
            updateMessages();
        }
    }
}
