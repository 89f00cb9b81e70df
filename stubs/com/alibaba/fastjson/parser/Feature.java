// Stand-in for the JSON library's parser features that the app passes: objects always keep their keys in order here.
package com.alibaba.fastjson.parser;

public enum Feature {
    OrderedField
}
