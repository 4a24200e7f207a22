package com.garvinex.swords.activity;

import com.garvinex.common.json.SwServerUser;

import java.util.Collection;

import unnamed.Castle;
import unnamed.ResultCallback;
import unnamed.ServiceException;

/**
 * Result callback for a server user request. On success the returned users are ignored and the
 * stored castle goes to handleSyncComplete; on error it only logs.
 */
class ServerUserCallback
    implements ResultCallback<SwServerUser>
{
  final SwMap3D map;
  final Castle model;

  ServerUserCallback(SwMap3D map2, Castle avatar) {
    map = map2;
    model = avatar;
  }

  @Override
  public void onError(ServiceException e) {
    map.log.error("onError?");
  }

  @Override
  public void onSuccess(Collection<SwServerUser> users) {
    SwMap3D.handleSyncComplete(map, model);
  }
}
