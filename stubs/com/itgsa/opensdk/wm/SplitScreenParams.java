// Stand-in for the ITGSA open SDK's SplitScreenParams (served by no registry): how an activity asks for split screen.
package com.itgsa.opensdk.wm;

public class SplitScreenParams {
}
