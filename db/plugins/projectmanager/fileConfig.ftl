<#-- The toolchain project description (mx.scratch): every value of the data model as an element,
     a list as repeated items, a map as keyed entries, a group as nested groups with their files. -->
<#macro group g>
<group name="${g.name?xml}"<#if g.configName?has_content> config="${g.configName?xml}"</#if>>
<#list g.sourceFilesNameList as f><file>${f?xml}</file></#list>
<#list g.subGroups as s><@group s/></#list>
</group>
</#macro>
<#macro value name v key="">
<${name}<#if key?has_content> key="${key?xml}"</#if>>
<#if v?is_hash && v.sourceFilesNameList??><@group v/>
<#elseif v?is_sequence><#list v as i><#if i?is_hash && i.sourceFilesNameList??><@group i/><#else><item>${i}</item></#if></#list>
<#elseif v?is_hash_ex><#list v?keys?sort as k><#if v[k]??><@value name="entry" v=v[k] key=k/></#if></#list>
<#elseif v?is_string>${v}<#else>${v?c}</#if>
</${name}>
</#macro>
<Project>
<project name="${project.projectName?xml}" toolchain="${project.targetToolchain?xml}" firmware="${project.firmwarePackage?xml}"/>
<#list .data_model?keys?sort as k><#if k != "project" && .data_model[k]??><@value name=k v=.data_model[k]/></#if></#list>
</Project>
