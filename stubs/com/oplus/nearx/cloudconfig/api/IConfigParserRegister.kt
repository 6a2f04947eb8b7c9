// Stand-in for the NearX cloud-config SDK's parser registry (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.api

interface IConfigParserRegister
