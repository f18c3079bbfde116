/*
 * Handles the server's answer to an activation post for one type. A parsed response whose
 * translated code is 0 marks that type as state 2, puts the whole map on the shared record, and
 * writes the record into preferences encrypted with the token bytes. Failures are only logged.
 */
package com.evnotor.ubk.sdk.core;

import com.evnotor.ubk.sdk.core.model.Response;
import com.evnotor.ubk.sdk.net.client.ActiveCallback;
import com.evnotor.ubk.sdk.util.CryptoUtils;
import com.evnotor.ubk.sdk.util.ErrorCodes;
import com.evnotor.ubk.sdk.util.Logger;
import com.evnotor.ubk.sdk.util.PrefsUtils;

import java.util.Map;

class ActiveRequestCallback
  implements ActiveCallback
{
  final AdContext context;
  private final Map<Integer, Integer> states;
  private final int type;

  ActiveRequestCallback(AdContext paramAdContext, Map<Integer, Integer> paramMap, int paramInt)
  {
    this.context = paramAdContext;
    this.states = paramMap;
    this.type = paramInt;
  }

  @Override
  public void onFailure(int paramInt)
  {
    Logger.warn(AdContext.TAG, "RequestActiveUbit code= fail");
  }

  @Override
  public void onSuccess(String paramString)
  {
    Response localResponse = new Response();
    if ((localResponse.parse(paramString)) && (ErrorCodes.translate(localResponse.getCode()) == 0))
    {
      // State 2 comes after states 0 and 1 from AdContext.activate, and activate never posts a
      // type that is stored at 2.
      this.states.put(this.type, Integer.valueOf(2));
      this.context.activeUbits.setStates(this.states);
      PrefsUtils.putString(AdContext.appContext, "ubit_active", "ubit_active_list", CryptoUtils.encrypt(this.context.activeUbits.toJson(), AdContext.getToken().getBytes()));
    }
  }
}
