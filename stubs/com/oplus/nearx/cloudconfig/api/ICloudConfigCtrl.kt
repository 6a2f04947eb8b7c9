// Stand-in for the NearX cloud-config SDK's controller interface (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.api

interface ICloudConfigCtrl : ServiceProvider
