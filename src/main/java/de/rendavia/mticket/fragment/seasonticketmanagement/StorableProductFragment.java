/*
 * A screen for entering or editing one stored season ticket entry in the customer storage of type
 * "season_ticket". Its arguments supply the product whose layout blocks become the input fields,
 * an optional existing config to prefill them, and an optional id. When the id is missing, a
 * random UUID is used. onCreateView builds the fields once into a ProductFieldHandler, onStart
 * prefills them, and the navigation button validates them and saves them as JSON. A menu item,
 * shown only when editing, deletes the entry after confirmation. Both successful save and delete
 * pop back to SeasonTicketManagementFragment.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;

import com.google.gson.JsonObject;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.dialog.CustomErrorDialog;
import de.rendavia.mticket.dialog.CustomInfoDialog;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.seasonticket.SeasonTicketConfig;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.model.storage.StorageValidatorException;
import de.rendavia.mticket.peer.storage.DeleteStorageCallback;
import de.rendavia.mticket.peer.storage.SaveStorageCallback;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.view.LayoutBlockManager;
import de.rendavia.mticket.view.ProductFieldHandler;
import de.tickeos.mobile.android.R;

import java.util.UUID;

public class StorableProductFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "StorableProductFragment";

    /**
     * Argument keys are prefixed with the class name so they cannot clash with other keys in the
     * same Bundle.
     */
    public static final String ARG_PRODUCT = StorableProductFragment.class.getName() + ".ARG_PRODUCT";
    public static final String ARG_GUID = StorableProductFragment.class.getName() + ".ARG_GUID";
    public static final String ARG_SEASON_TICKET_CONFIG = StorableProductFragment.class.getName() + ".ARG_SEASON_TICKET_CONFIG";
    /**
     * Product whose layout blocks define the input fields. The field handler is only created when
     * this is set.
     */
    private BaseProduct mProduct;
    /**
     * The existing entry being edited, or null for a new one. It decides whether onStart prefills
     * the fields and whether delete is offered.
     */
    private SeasonTicketConfig mSeasonTicketConfig;
    /**
     * Cached root view. onCreateView inflates it once and returns the same view afterwards, so the
     * fields and their handler are built only once per fragment instance.
     */
    private View mRootView;
    /**
     * Storage id of the entry. The same value is used both for saving and for deleting.
     */
    private String mGuid;

    /**
     * Set only in onCreateView, and only when mProduct is non-null. onActivityResult checks it for
     * null, while onStart, onClick and save use it directly.
     */
    private ProductFieldHandler mFieldHandler;

    private boolean mFieldsFilled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments at all, mGuid stays null. This differs from the case where only the id
        // key is missing, which gets a random UUID.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_PRODUCT)) {
                mProduct = getArguments().getParcelable(ARG_PRODUCT);
            }
            if (getArguments().containsKey(ARG_SEASON_TICKET_CONFIG)) {
                mSeasonTicketConfig = getArguments().getParcelable(ARG_SEASON_TICKET_CONFIG);
            }
            if (getArguments().containsKey(ARG_GUID)) {
                mGuid = getArguments().getString(ARG_GUID);
            } else {
                // A new random id gives a new entry its own storage key.
                mGuid = UUID.randomUUID().toString();
            }
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // attachToRoot is false because the fragment framework attaches the returned view to
            // the container itself.
            mRootView = inflater.inflate(R.layout.eos_ms_fragment_storableproduct, container, false);
            ViewGroup fields = mRootView.findViewById(R.id.tickeos_product_inflation_area);
            if (mProduct != null) {
                // The product's layout blocks are added first. The resulting blocks are then
                // handed to ProductFieldHandler, which reads and writes their values. The last
                // handler argument is passed as null.
                LayoutBlockManager layoutBlockManager = new LayoutBlockManager(this, fields, false);
                layoutBlockManager.addBlocks(mProduct.getLayoutBlocks());
                mFieldHandler = new ProductFieldHandler(getContext(), layoutBlockManager.getBlocks(), mProduct, null);
            }
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu is registered again for every new view. See setMenuItems for how it is tied to
        // the view lifecycle.
        setMenuItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from activities are forwarded to the field handler before the superclass sees
        // them.
        if (mFieldHandler != null) {
            mFieldHandler.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setHeadline(R.string.eos_ms_headline_season_ticket_management);
        // The save button uses this fragment as its click listener, and onClick tells it apart by
        // its view id.
        getNavigationController().updateButton(getString(R.string.eos_ms_button_save), this);
        getNavigationController().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Editing an existing entry: the config is turned into a JsonObject through Gson so the
        // handler can fill the fields by key. This runs on the first onStart only, so edits made
        // since are kept when the screen is stopped and started again.
        if (mSeasonTicketConfig != null && !mFieldsFilled) {
            JsonObject savedContent = (JsonObject) GsonUtils.getGson().toJsonTree(mSeasonTicketConfig);
            mFieldHandler.fillFields(savedContent);
            mFieldsFilled = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            // Focus is cleared before the fields are validated and read. Any handling a field does
            // when it loses focus therefore happens first.
            View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                focusedView.clearFocus();
            }
        }
        if (v.getId() == R.id.tickeos_navigation_button) {
            // A missing context or any field error stops here. hasLocalErrors is called with true
            // both here and again in save.
            if (getContext() == null || mFieldHandler.hasLocalErrors(true)) {
                return;
            }
            save(getContext());
        }
    }

    private void save(Context context) {
        if (!mFieldHandler.hasLocalErrors(true)) {
            JsonObject content = new JsonObject();
            // The field values are collected into a fresh JsonObject with both flags false. The
            // object is then serialized with the shared Gson instance into the JSON string that is
            // stored.
            mFieldHandler.putFieldValues(content, false, false);
            try {
                // Stored under type "season_ticket" and mGuid. The callbacks arrive later, so each
                // one re-checks getContext before touching the UI.
                TickeosLibrary.saveIntoCustomerStorage(context, "season_ticket",
                        mGuid, GsonUtils.getGson().toJson(content), new SaveStorageCallback<StorageItem>() {

                            @Override
                            public void onSaved() {
                                // The user may have left the screen while the save was pending.
                                if (getContext() == null) {
                                    return;
                                }
                                Toast.makeText(getContext(), getString(R.string.eos_ms_tickeos_successfully_saved), Toast.LENGTH_LONG).show();
                                // Returns to the back stack entry named
                                // SeasonTicketManagementFragment, closing this screen.
                                getEosFragmentManager().popBackStack("SeasonTicketManagementFragment");
                            }

                            @Override
                            public void onRejected(StorageItem response, HttpResponseStatus status, String message) {
                                // A status takes precedence over a message. For example, with
                                // status null and message "" the first two branches are skipped
                                // and the rejection is only logged. The same happens when the
                                // context is gone.
                                if (status != null && getContext() != null) {
                                    CustomErrorDialog.build(getContext(), status).create().show();
                                } else if (message != null && !message.isEmpty() && getContext() != null) {
                                    CustomErrorDialog.build(getContext(), message).create().show();
                                } else {
                                    LogCat.e(TAG, "onRejected response=" + response + " status=" + status + " message=" + message);
                                }
                            }
                        });
            } catch (StorageValidatorException e) {
                // A validation failure from the storage layer is logged and shown.
                LogCat.stackTrace(TAG, e);
                CustomErrorDialog.build(context, e.getMessage()).create().show();
            }
        }
    }

    private void setMenuItems() {
        // Bound to the view lifecycle at STARTED. The items are shown only while the view is at
        // least started and are removed when the view is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.eos_ms_storableproduct, menu);
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
                MenuItem deleteItem = menu.findItem(R.id.action_delete);
                if (deleteItem != null) {
                    // Editing an existing entry shows delete, while a new entry without a config
                    // hides it.
                    deleteItem.setVisible(mSeasonTicketConfig != null);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_delete && getContext() != null) {
                    deleteSeasonTicket(getContext());
                    // Returning true marks the delete selection as consumed. Any other item
                    // returns false so it can be handled elsewhere.
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.STARTED);
    }

    private void deleteSeasonTicket(Context context) {
        // mSeasonTicketConfig is dereferenced here. This relies on the delete item being visible
        // only when it is set.
        final String message = String.format(getString(R.string.eos_ms_tickeos_seasonticket_confirm_delete_message), mSeasonTicketConfig.getSeasonTicketName());
        // Nothing is deleted until the user confirms. Cancel only closes the dialog, since its
        // listener is null.
        CustomInfoDialog.build(requireContext(), message).setPositiveButton(getString(R.string.eos_ms_dialog_delete), (dialog, which) ->
                TickeosLibrary.deleteFromCustomerStorage(context, "season_ticket", mGuid, new DeleteStorageCallback() {

                    @Override
                    public void onDeleted(int numberOfDeletedEntities) {
                        // Feedback and navigation happen only when exactly one entry was deleted.
                        // Any other count, or a screen the user has left meanwhile, shows nothing.
                        if (numberOfDeletedEntities == 1 && getContext() != null) {
                            Toast.makeText(getContext(), getString(R.string.eos_ms_tickeos_successfully_deleted), Toast.LENGTH_LONG).show();
                            getEosFragmentManager().popBackStack("SeasonTicketManagementFragment");
                        }
                    }

                    @Override
                    public void onError(HttpResponseStatus statusCode) {
                        // The error dialog appears only while the fragment still has a context.
                        // The screen stays open on error.
                        if (getContext() != null) {
                            CustomErrorDialog.build(getContext(), statusCode).create().show();
                        }
                    }
                })).setNegativeButton(getString(R.string.eos_ms_dialog_cancel), null).show();
    }
}
