package com.valvalio.key;

interface IKeyService {
    String getAdmobIDbyPackageName(String packageName);
    String getCannelId();
}
