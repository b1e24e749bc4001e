/*
 * Declares the Retrofit endpoints for following members, buying credits, sending and editing
 * photos, and searching photos and members. Each method maps to one HTTP request: @Path values
 * fill the {id} segment, @Body objects become the request body, @Query values become named query
 * parameters, and every @QueryMap entry is added as an extra query parameter. Each call returns an
 * RxJava Observable of the parsed response type.
 */
package com.ixsarex.getmerated.api

import com.ixsarex.getmerated.api.models.FollowUnfollowResponse
import com.ixsarex.getmerated.api.models.PostPhotoObject
import com.ixsarex.getmerated.api.models.PurchaseCreditObject
import com.ixsarex.getmerated.api.models.PurchaseResponse
import com.ixsarex.getmerated.api.models.UpdatePhotoObject
import com.ixsarex.getmerated.api.models.UploadPhotoObject
import com.ixsarex.getmerated.api.models.UploadPhotoResponse
import com.ixsarex.getmerated.bo.ImageBean
import com.ixsarex.getmerated.fragments.SearchFeedFragment

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import rx.Observable

public interface Api {
        /**
         * memberId replaces {id}, so following member 42 posts to Members/Follow/42 with the
         * options as the query string.
         */
        @POST("Members/Follow/{id}")
        public fun followUser(@Path("id") memberId: Long,
                              @QueryMap options: Map<String, String>): Observable<FollowUnfollowResponse>

        @POST("Members/UnFollow/{id}")
        public fun unfollowUser(@Path("id") memberId: Long,
                              @QueryMap options: Map<String, String>): Observable<FollowUnfollowResponse>

        /**
         * The purchase data is sent as the request body.
         */
        @POST("Store/Credits/Purchase/Android")
        public fun purchaseCredits(@Body data: PurchaseCreditObject,@QueryMap options: Map<String, String>): Observable<PurchaseResponse>

        /**
         * Returns the same response type as postPhoto and updatePhoto.
         */
        @POST("Photos/AddFileCache")
        public fun uploadPhoto(@Body body: UploadPhotoObject, @QueryMap options: Map<String, String>): Observable<UploadPhotoResponse>

        @POST("Photos/AddMetaCache")
        public fun postPhoto(@Body body: PostPhotoObject, @QueryMap options: Map<String, String>): Observable<UploadPhotoResponse>

        /**
         * photoId fills {id} while the body carries the new photo data.
         */
        @POST("Photos/Update/{id}")
        public fun updatePhoto(@Path("id") photoId: Long, @Body body: UpdatePhotoObject, @QueryMap options: Map<String, String>): Observable<UploadPhotoResponse>

        /**
         * With count 20, after 0 and search "cat", the query becomes count=20&after=0&search=cat
         * followed by each options entry.
         */
        @GET("Photos/Search")
        fun getSearchPhotos(
                @Query("count") count: Int, @Query("after") after: Long,
                @Query("search") searchQuery: String, @QueryMap options: Map<String, String>): Observable<ImageBean>

        /**
         * Takes the same query parameters as getSearchPhotos but parses the reply as
         * SearchFeedFragment.MemberSearch, so this interface depends on that fragment class.
         */
        @GET("Members/Search")
        public fun getSearchUsers(
                @Query("count") count: Int, @Query("after") after: Long,
                @Query("search") searchQuery: String, @QueryMap options: Map<String, String>): Observable<SearchFeedFragment.MemberSearch>
    }
