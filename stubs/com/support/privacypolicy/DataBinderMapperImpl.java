package com.support.privacypolicy;

import androidx.databinding.MergedDataBinderMapper;

/**
 * Stand-in for the data-binding mapper of the COUI "privacypolicy" library module, which no registry serves.
 * None of that module's layouts is part of this build, so it binds none: an empty merged mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
}
