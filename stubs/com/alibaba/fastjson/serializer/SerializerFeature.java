// Stand-in for fastjson's SerializerFeature. The output never holds reference marks, so the one
// feature the code passes changes nothing.
package com.alibaba.fastjson.serializer;

public enum SerializerFeature {
    /**
     * Only one constant here; fastjson's enum defines many more features.
     */
    DisableCircularReferenceDetect
}
