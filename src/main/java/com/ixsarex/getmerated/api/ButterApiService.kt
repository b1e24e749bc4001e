/*
 * Wraps Api so callers pass only each request's own arguments: the queryMap given at construction
 * is added to every request, and each returned Observable is passed through toMainThread before it
 * reaches the caller. Methods map one to one onto the Api methods of the same name, with
 * unFollowUser calling unfollowUser. The map stays fixed for the instance's life, so other shared
 * query options need a new service.
 */
package com.ixsarex.getmerated.api

import android.support.annotation.NonNull

import com.ixsarex.getmerated.api.models.FollowUnfollowResponse
import com.ixsarex.getmerated.api.models.PostPhotoObject
import com.ixsarex.getmerated.api.models.PurchaseCreditObject
import com.ixsarex.getmerated.api.models.PurchaseResponse
import com.ixsarex.getmerated.api.models.UpdatePhotoObject
import com.ixsarex.getmerated.api.models.UploadPhotoObject
import com.ixsarex.getmerated.api.models.UploadPhotoResponse
import com.ixsarex.getmerated.bo.ImageBean
import com.ixsarex.getmerated.fragments.SearchFeedFragment
import com.ixsarex.getmerated.utils.toMainThread

import rx.Observable

class ButterApiService(
        val api: Api,
        val queryMap: Map<String, String>) {

    /**
     * No request is sent until the returned Observable is subscribed.
     */
    fun followUser(@NonNull memberId: Long): Observable<FollowUnfollowResponse> {
        return api.followUser(memberId, queryMap).toMainThread()
    }

    fun unFollowUser(@NonNull memberId: Long): Observable<FollowUnfollowResponse> {
        return api.unfollowUser(memberId, queryMap).toMainThread()
    }

    fun purchaseCredits(@NonNull data: PurchaseCreditObject): Observable<PurchaseResponse> {
        return api.purchaseCredits(data, queryMap).toMainThread()
    }

    fun uploadPhoto(@NonNull body: UploadPhotoObject): Observable<UploadPhotoResponse> {
        return api.uploadPhoto(body, queryMap).toMainThread()
    }

    fun postPhoto(@NonNull body: PostPhotoObject): Observable<UploadPhotoResponse> {
        return api.postPhoto(body, queryMap).toMainThread()
    }

    /**
     * photoId goes into the URL path and body becomes the request body.
     */
    fun updatePhoto(@NonNull photoId: Long, @NonNull body: UpdatePhotoObject): Observable<UploadPhotoResponse> {
        return api.updatePhoto(photoId, body, queryMap).toMainThread()
    }

    /**
     * afterId is sent as the after query parameter; count and searchQuery are forwarded unchanged.
     */
    fun getSearchPhotos(@NonNull count: Int,
                        @NonNull afterId: Long,
                        @NonNull searchQuery: String) : Observable<ImageBean> {
        return api.getSearchPhotos(count, afterId, searchQuery,queryMap).toMainThread()
    }

    /**
     * Same arguments as getSearchPhotos, but hits Members/Search and emits a MemberSearch.
     */
    fun getSearchUsers(@NonNull count: Int,
                        @NonNull afterId: Long,
                        @NonNull searchQuery: String) : Observable<SearchFeedFragment.MemberSearch>  {
        return api.getSearchUsers(count, afterId, searchQuery, queryMap).toMainThread()
    }

}
