/*
 * Loads invite information either for general connection invites or for a single library, and
 * deserializes each reply into an InviteInfoModel.
 */
package com.obmerix.api;

import bolts.Task;

import com.obmerix.models.InviteInfoModel;
import com.obmerix.network.KifiRequest;

public class InviteAPI extends KifiAPI {
    public Task<InviteInfoModel> getConnectInviteInfo(){
        return new KifiRequest(API, "/m/1/inviteInfo").execute(InviteInfoModel.class);
    }
    public Task<InviteInfoModel> getLibraryInviteInfo(String libraryId){
        // setPathParameter fills the {id} placeholder in the path with libraryId.
        return new KifiRequest(API, "/m/1/libraries/{id}/inviteInfo").setPathParameter("id", libraryId).execute(InviteInfoModel.class);
    }
}
