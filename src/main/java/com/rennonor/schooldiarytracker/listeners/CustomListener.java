/*
 * Declares callback interfaces through which asynchronous work hands results back to its caller;
 * the enclosing class has no fields or methods of its own. Each interface pairs a success method
 * with a varying set of failure methods. The success argument type is specific to one operation.
 * Some failure methods take a message string, some take nothing, and a few interfaces add a
 * separate no-argument onUnauthorized. The transport tasks shown invoke their listeners from
 * onPostExecute, so those callbacks run on the main thread.
 */
package com.rennonor.schooldiarytracker.listeners;

import com.rennonor.schooldiarytracker.models.Authorization;
import com.rennonor.schooldiarytracker.models.VWeetContact;

import java.util.ArrayList;

public class CustomListener {

    public interface CheckedSelcetionListener {
        void onAllChecked(boolean isSelected);
    }

    public interface GroupSelectorListener {
        void onSuccess(long adapterPosition);
    }

    public interface ListListener {
        void onSuccess(String groupList);
    }

    public interface AddNewReminderListener {
        void onSuccess(boolean groupList);

        void onError();
    }

    /**
     * Failure is split in two: onError carries a message string, while onUnauthorized takes no
     * argument and is a distinct path that every implementation has to provide.
     */
    public interface LogInListener {
        void onSuccess(Authorization authorizationData);

        void onError(String errorMssg);

        void onUnauthorized();
    }

    public interface SignupListener {
        void onSuccess(String authorizationData);

        void onError(String errorMssg);

        void onUnauthorized();
    }

    public interface UserListener {
        void onSuccess(VWeetContact contact);

        void onError();

        void onUnauthorized();
    }

    public interface NewMessageSendListener {
        void onSuccess(String messageId);
        void onError();
    }

    public interface MessageStatusTaskListener {
        void onSuccess(String messageId);
        void onError();
    }

    public interface vWeetContactListener {
        void onSuccess(ArrayList<VWeetContact> contacts);

        void onError(String errorMssg);
    }

    /**
     * In childPickDropTask and GetAllChildsTask, onSuccess gets the raw response body. onError
     * gets null on any failed or non-success request, or the exception message if onSuccess threw,
     * and that message can itself be null.
     */
    public interface AllChildsListener {
        void onSuccess(String response);
        void onError(String errorMssg);
    }

    public interface ListItemListener {

        void onItemClick(int isSelected);

    }

    /**
     * onSuccess delivers four values at once while onError carries only a long id, so an error
     * path has no title, group or type to work with.
     */
    public interface ChatDetailListener {

        void onSuccess(String title, String groupId, long childId, int typeId);

        void onError(long id);

    }

    public interface ForgotPasswordListener {
        void onSuccess(String response);

        void onError();
    }

    public interface LogoutListener {
        void onSuccess(String isLogout);

        void onError(String errorMssg);
    }

    public interface VersionUpgradeListener {
        void onSuccess(boolean upgradeAvailable);
    }

    public interface ContactSearchListener {
        void onSuccess(ArrayList<VWeetContact> contactsList);

        void onError();
    }

    public interface MessageReadListener {
        void onSuccess(String isRead);
        void onError();
    }

    public interface CloseImageListener {
        void onImageClosed(int closedImageId);
    }

    public interface VWeetSendListener {
        void onSuccess(boolean isSend);

        void onError();
    }

    public interface FacebookAuthoriseListener {
        void onSuccess(String authorizationData);

        void onError(String errorMssg);

        void onUnauthorized();
    }

    public interface ContactUsListener {
        void onSuccess(boolean isSend);
        void onError();
    }

    public interface GetRecordedVWeetListener {
        void onSuccess(byte[] mp3SoundByteArray);

        void onError();
    }

    public interface LocationUpdateListener {
        void onSuccess(Boolean isUpdated);

        void onError();
    }

    public interface LocationListener {
        void onSuccess(String location);
        void onError();
    }

    public interface TagDeleteListener {
        void onSuccess(long rowId);
        void onError();
    }

    /**
     * Used by the route and trip tasks. onSuccess receives the raw response body. onError receives
     * null for any non-success status or failed request. It receives an exception message only if
     * onSuccess itself threw.
     */
    public interface ResponseListener {
        void onSuccess(String response);
        void onError(String errorMssg);
    }

    public interface AttendancePostListener {
        void onSuccess(String isPost);
        void onError(String errorMssg);
    }

    public interface GPSListener {

        void onSuccess();

        void onError();

    }

    /**
     * Unlike the other listeners it also declares onStart, so implementers get a third callback in
     * addition to success and error.
     */
    public interface DeleteEventListener {

        void onSuccess();

        void onError();

        void onStart();
    }

    public interface TagListener {
        void onSuccess(boolean isAdded);

        void onError();
    }

    public interface WallItemDeleteListener {
        void onSuccess(boolean isDeleted);

        void onError();
    }
}
