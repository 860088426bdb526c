/*
 * Data object whose fields Backendless fills from rows of its setting table; MainActivity reads
 * adType, release, returnAd and gecisGosterim from the first row. Instance methods save or remove
 * this row and static ones look rows up, each offered in three forms: blocking, Future-returning
 * and callback-based. The Future forms throw UnsupportedOperationException on Android before
 * sending any request, so Android code uses the blocking or callback forms.
 */
package com.valtelor.floating.popup.player.tube;

import com.backendless.Backendless;
import com.backendless.BackendlessCollection;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.persistence.BackendlessDataQuery;

import java.util.Date;

public class setting
{
  /**
   * objectId, ownerId, created and updated have only getters; their values come from the stored
   * row when the library fills the object.
   */
  private String objectId;
  private String ownerId;
  /**
   * MainActivity unboxes returnAd, gecisGosterim, release and adType to int, so the row it reads
   * needs all four set.
   */
  private Integer returnAd;
  private Integer gecisGosterim;
  private Integer release;
  private Integer adType;
  private Date created;
  private Date updated;
  public Integer getRelease()
  {
    return release;
  }

  public void setRelease( Integer release )
  {
    this.release = release;
  }

  public Integer getAdType()
  {
    return adType;
  }

  public void setAdType( Integer adType )
  {
    this.adType = adType;
  }

  public String getObjectId()
  {
    return objectId;
  }

  public String getOwnerId()
  {
    return ownerId;
  }

  public Integer getReturnAd()
  {
    return returnAd;
  }

  public void setReturnAd( Integer returnAd )
  {
    this.returnAd = returnAd;
  }

  public Date getCreated()
  {
    return created;
  }

  public Date getUpdated()
  {
    return updated;
  }

  public Integer getGecisGosterim()
  {
    return gecisGosterim;
  }

  public void setGecisGosterim( Integer gecisGosterim )
  {
    this.gecisGosterim = gecisGosterim;
  }

  /**
   * Blocking; returns the object as Backendless stored it.
   */
  public setting save()
  {
    return Backendless.Data.of( setting.class ).save( this );
  }

  public Future<setting> saveAsync()
  {
    if( Backendless.isAndroid() )
      throw new UnsupportedOperationException( "Using this method is restricted in Android" );

    Future<setting> future = new Future<setting>();
    Backendless.Data.of( setting.class ).save( this, future );
    return future;
  }

  /**
   * Callback form: returns at once and reports the saved object or a fault to the callback.
   */
  public void saveAsync( AsyncCallback<setting> callback )
  {
    Backendless.Data.of( setting.class ).save( this, callback );
  }

  /**
   * Blocking; returns the Long the library reports for the removal.
   */
  public Long remove()
  {
    return Backendless.Data.of( setting.class ).remove( this );
  }

  public Future<Long> removeAsync()
  {
    if( Backendless.isAndroid() )
      throw new UnsupportedOperationException( "Using this method is restricted in Android" );

    Future<Long> future = new Future<Long>();
    Backendless.Data.of( setting.class ).remove( this, future );
    return future;
  }

  public void removeAsync( AsyncCallback<Long> callback )
  {
    Backendless.Data.of( setting.class ).remove( this, callback );
  }

  /**
   * Blocking lookup of one row by its objectId.
   */
  public static setting findById( String id )
  {
    return Backendless.Data.of( setting.class ).findById( id );
  }

  public static Future<setting> findByIdAsync( String id )
  {
    if( Backendless.isAndroid() )
      throw new UnsupportedOperationException( "Using this method is restricted in Android" );

    Future<setting> future = new Future<setting>();
    Backendless.Data.of( setting.class ).findById( id, future );
    return future;
  }

  /**
   * Callback form of findById; does not block the calling thread.
   */
  public static void findByIdAsync( String id, AsyncCallback<setting> callback )
  {
    Backendless.Data.of( setting.class ).findById( id, callback );
  }

  public static setting findFirst()
  {
    return Backendless.Data.of( setting.class ).findFirst();
  }

  public static Future<setting> findFirstAsync()
  {
    if( Backendless.isAndroid() )
      throw new UnsupportedOperationException( "Using this method is restricted in Android" );

    Future<setting> future = new Future<setting>();
    Backendless.Data.of( setting.class ).findFirst( future );
    return future;
  }

  public static void findFirstAsync( AsyncCallback<setting> callback )
  {
    Backendless.Data.of( setting.class ).findFirst( callback );
  }

  public static setting findLast()
  {
    return Backendless.Data.of( setting.class ).findLast();
  }

  public static Future<setting> findLastAsync()
  {
    if( Backendless.isAndroid() )
      throw new UnsupportedOperationException( "Using this method is restricted in Android" );

    Future<setting> future = new Future<setting>();
    Backendless.Data.of( setting.class ).findLast( future );
    return future;
  }

  public static void findLastAsync( AsyncCallback<setting> callback )
  {
    Backendless.Data.of( setting.class ).findLast( callback );
  }

  /**
   * Blocking query; the query's options, such as related-object loading, decide what comes back.
   */
  public static BackendlessCollection<setting> find( BackendlessDataQuery query )
  {
    return Backendless.Data.of( setting.class ).find( query );
  }

  public static Future<BackendlessCollection<setting>> findAsync( BackendlessDataQuery query )
  {
    if( Backendless.isAndroid() )
      throw new UnsupportedOperationException( "Using this method is restricted in Android" );

    Future<BackendlessCollection<setting>> future = new Future<BackendlessCollection<setting>>();
    Backendless.Data.of( setting.class ).find( query, future );
    return future;
  }

  /**
   * Callback form of find with a query; it does not block, so it also runs on Android.
   */
  public static void findAsync( BackendlessDataQuery query, AsyncCallback<BackendlessCollection<setting>> callback )
  {
    Backendless.Data.of( setting.class ).find( query, callback );
  }
}
